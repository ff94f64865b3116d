/*
 * Pairs a preference store with a name, both fixed at construction.
 */
package unnamed;

public class NamedSource {

	private final PreferenceStore source;
	private final String name;
	
	public NamedSource(PreferenceStore source, String name) {
		this.source = source;
		this.name = name;
	}
}
