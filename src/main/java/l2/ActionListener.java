package l2;

/**
 * Told once when the action of a source has completed.
 */
public interface ActionListener {

    public void onActionFinished(m2.ActionSource<s2.ResponseData> source);
}
