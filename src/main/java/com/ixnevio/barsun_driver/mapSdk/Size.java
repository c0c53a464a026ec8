package com.ixnevio.barsun_driver.mapSdk;

/**
 * Fields are public and mutable; toString writes Width first, the reverse of the constructor
 * order.
 */
public class Size {
    public double Height;
    public double Width;

    public Size(double Height , double Width)
    {
        this.Height = Height;
        this.Width = Width;
    }

    protected Size(String Height , String Width)
    {
        this.Height = Double.parseDouble(Height);
        this.Width = Double.parseDouble(Width);
    }

    /**
     * Expects "[Width,Height]", the form toString writes, so parse of "[3,5]" yields Width 3 and
     * Height 5. Fewer than two parts throws
     * ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
     */
    protected static Size parse(String size)
    {
        String[] sizeParts = size.replace("[" , "").replace("]","").split(",");

        return new Size(sizeParts[1] , sizeParts[0]);
    }

    // [Width,Height]
    @Override
    public String toString() {
        return "["+this.Width+","+this.Height+"]";
    }
}
