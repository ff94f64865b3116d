package unnamed;

import java.io.Serializable;

/**
 * Maintains a basic pair usually corresponding to a field title and its value.
 */
public class NameValuePair implements Cloneable, Serializable {

	private String name;
	private String value;

	public NameValuePair(String name) {
		setName(name);
	}
	
	/**
	 * super.clone only keeps the Cloneable check; the copy is built through the constructor from
	 * name and value.
	 */
	public Object clone() throws CloneNotSupportedException {
		super.clone();
		NameValuePair copy = new NameValuePair(name);
		copy.setValue(value);
		return copy;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

}
