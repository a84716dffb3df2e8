package alsavan.apollo.features;

/**
 * Told by BillingManager once it has asked the store again what is owned.
 */
public interface RefreshListener {
	void refresh();
}
