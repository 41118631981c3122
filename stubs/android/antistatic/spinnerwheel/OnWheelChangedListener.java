/*
 * Stand-in for the antistatic.spinnerwheel library, which no registry here serves (see AbstractWheel).
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
