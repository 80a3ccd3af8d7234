package app.agent;

/**
 * Told once how a manual action ended.
 */
public interface ManualActionCallback {

    public void onFinished();

    public void onCancelled();
}
