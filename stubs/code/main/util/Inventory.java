// Billing stand-in: the items the stand-in IabHelper counts as paid.
package code.main.util;

import java.util.Set;

public class Inventory {
	private final Set<String> skus;

	public Inventory(Set<String> skus) {
		this.skus = skus;
	}

	public boolean hasPurchase(String sku) {
		return skus.contains(sku);
	}
}
