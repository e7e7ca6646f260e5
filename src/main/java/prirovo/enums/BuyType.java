/*
 * Declares three constants, None, Buy and Test, with no other data or behaviour.
 */
package prirovo.enums;

public enum BuyType {
    None,
    Buy,
    Test
}
