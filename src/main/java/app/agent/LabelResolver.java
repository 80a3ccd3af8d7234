/*
 * Maps a screen identifier to the label used for its loading action.
 */
package app.agent;

public interface LabelResolver {
    public String getLoadingLabel(String screen);
}
