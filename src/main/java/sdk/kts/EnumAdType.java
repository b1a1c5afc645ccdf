package sdk.kts;

/**
 * The ad kinds ShowAd can show. The ordinal is the "type" the script sends.
 */
public enum EnumAdType
{
	AdmobInterstitial,
	AdmobRewarded
}
