/*
 * Subclasses Vector only to hand out its backing element array directly.
 */
import java.util.Vector;

public class ExposedVector extends Vector {
    public Object[] getElementData() {
        return this.elementData;
    }
}
