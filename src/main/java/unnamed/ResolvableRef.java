/*
 * Holds a name and an ItemFinder owner, which setOwner assigns after construction.
 */
package unnamed;

public abstract class ResolvableRef implements Storable {

	public ItemFinder owner;
	public String name;

	public ResolvableRef(String id) {
		this.name = id;
	}
	
	public void setOwner(ItemFinder owner) {
		this.owner = owner;
	}
	
	public String getName() {
		return name;
	}
}
