// Stand-in for the notch library's notch description (a small working replacement); not the real library.
package notchtools.geek.com.notchtools.core;

/** What the window's display cutout reports; marginTop is the cutout's safe inset top in px. */
public class NotchProperty {
    private int marginTop;

    public NotchProperty() {
    }

    public NotchProperty(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    @Override
    public String toString() {
        return "NotchProperty{marginTop=" + marginTop + "}";
    }
}
