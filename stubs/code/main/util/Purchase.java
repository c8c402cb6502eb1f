// Billing stand-in: a purchase answered by the stand-in IabHelper.
package code.main.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
