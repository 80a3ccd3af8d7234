/*
 * Turns a screen name into a loading label by prefixing "Loading " to the part after its last dot.
 */
package app.agent;

public class LoadingLabelResolver implements LabelResolver {
    @Override
    public String getLoadingLabel(String screen) {
        // For example "app.ui.HomeScreen" gives "Loading HomeScreen"; a name without a dot is kept
        // whole.
        int lastDot = screen.lastIndexOf(".");
        if (lastDot >= 0) {
            screen = screen.substring(lastDot + 1);
        }
        return "Loading " + screen;
    }
}
