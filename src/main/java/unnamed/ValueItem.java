/*
 * Item holding a value, set through setValue when one is given.
 */
package unnamed;

public final class ValueItem extends Item {

	public ValueItem() {
	}

	public ValueItem(int option) {
		setValue( option );
	}

}
