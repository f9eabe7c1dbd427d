package com.telvator.bfglib.bfgpurchase;

/**
 * STAND-IN for Amazon's in-app purchasing: see bfgPurchase. No Amazon user is logged in unless a
 * test sets one, and a purchase needs one.
 */
public class bfgPurchaseAmazon extends bfgPurchase
{
	private String currentUser = "";

	@Override
	public String getAppstoreName()
	{
		return "Amazon";
	}

	public String getCurrentUser()
	{
		return currentUser;
	}

	/** For tests only: an Amazon user is logged in. */
	public void setCurrentUserForTest(String user)
	{
		currentUser = user;
	}

	@Override
	public boolean canStartPurchase(String sku)
	{
		return !currentUser.isEmpty() && super.canStartPurchase(sku);
	}
}
