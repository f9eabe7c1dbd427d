package com.telvator.bfglib.bfgpurchase;

/**
 * STAND-IN for Google Play billing: see bfgPurchase.
 */
public class bfgPurchaseGoogle extends bfgPurchase
{
	@Override
	public String getAppstoreName()
	{
		return "Google";
	}
}
