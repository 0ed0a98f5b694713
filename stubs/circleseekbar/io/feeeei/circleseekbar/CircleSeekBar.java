// Stand-in for the CircleSeekBar library (not served by any registry here): RadioActivity only
// names it as a field's type.
package io.feeeei.circleseekbar;

public class CircleSeekBar {
}
