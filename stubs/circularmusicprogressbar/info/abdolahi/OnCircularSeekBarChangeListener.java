// Stand-in for the CircularMusicProgressBar library: what its bar reports.
package info.abdolahi;

public interface OnCircularSeekBarChangeListener {
    void onProgressChanged(CircularMusicProgressBar circularBar, int progress, boolean fromUser);

    void onClick(CircularMusicProgressBar circularBar);

    void onLongPress(CircularMusicProgressBar circularBar);
}
