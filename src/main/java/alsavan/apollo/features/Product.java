package alsavan.apollo.features;

/**
 * Products sold through the store, each with its store product id.
 */
public enum Product {
	V1_UPGRADE("v1_upgrade");

	final String id;

	Product(String id) {
		this.id = id;
	}
}
