import java.util.Vector;

/**
 * Growable list of objects, indexed by position; SpriteRegistry keeps its sprite models in it.
 */
public class ObjectList {

	private Vector objects = new Vector();

	public void add(Object object){
		objects.addElement(object);
	}

	public Object get(int index){
		return objects.elementAt(index);
	}

	/**
	 * Replaces an existing entry only; setElementAt throws for an index at or past size().
	 */
	public void set(Object object, int index){
		objects.setElementAt(object, index);
	}

	public int size(){
		return objects.size();
	}

	public Object[] toArray(){
		Object[] array = new Object[objects.size()];
		objects.copyInto(array);
		return array;
	}
}
