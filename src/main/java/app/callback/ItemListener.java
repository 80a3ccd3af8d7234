package app.callback;

/**
 * Callbacks for selecting, checking or removing the item at a list position.
 */
public interface ItemListener {
    void onItemSelected(int position);

    void onItemChecked(int position, boolean selected);

    void onItemRemoved(int position);
}
