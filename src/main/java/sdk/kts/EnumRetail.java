package sdk.kts;

/**
 * The retailers the game script can address. The ordinal is the "retailId" the script sends.
 */
public enum EnumRetail
{
	Facebook,
	GooglePlay
}
