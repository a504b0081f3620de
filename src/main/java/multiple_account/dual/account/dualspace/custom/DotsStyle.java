package multiple_account.dual.account.dualspace.custom;

/**
 * Look of PageIndicaor's dots: diameter and gap in dp, colour of the current page's dot and of
 * the others.
 */
public class DotsStyle {
    public int size = 8;
    public int gap = 8;
    public int selectedColor = 0xFF1E88E5;
    public int color = 0xFFBDBDBD;
}
