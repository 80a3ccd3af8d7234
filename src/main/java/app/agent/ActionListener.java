package app.agent;

/**
 * Told once when the action of a source has completed.
 */
public interface ActionListener {

    public void onActionFinished(ActionSource<ResponseData> source);
}
