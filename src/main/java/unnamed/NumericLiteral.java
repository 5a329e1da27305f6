/*
 * Splits a numeric literal string into its digit text and a radix. A 0x/0X or # prefix means
 * hexadecimal, a leading zero means octal, and anything else means decimal. The digits themselves
 * are not checked.
 */
package unnamed;

import com.google.common.annotations.GwtCompatible;

@GwtCompatible
public final class NumericLiteral {

    public NumericLiteral(String value, int radix) {
        this.value = value;
        this.radix = radix;
    }

    public final String value;
    public final int radix;

    public static NumericLiteral parse(String input) {
        if (input.length() == 0) {
            throw new NumberFormatException("empty string");
        }

        int radix;
        char ch = input.charAt(0);
        if (input.startsWith("0x") || input.startsWith("0X")) {
            radix = 16;
            input = input.substring(2);
        } else if (ch == '#') {
            radix = 16;
            input = input.substring(1);
        } else if (ch == '0' && input.length() > 1) {
            radix = 8;
            input = input.substring(1);
        } else {
            radix = 10;
        }
        return new NumericLiteral(input, radix);
    }

}
