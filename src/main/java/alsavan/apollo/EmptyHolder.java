/*
 * An empty public class that holds no state and has one no-argument constructor.
 */
package alsavan.apollo;

public final class EmptyHolder {

	public EmptyHolder() {
	}
}
