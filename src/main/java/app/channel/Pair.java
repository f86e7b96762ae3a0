/*
 * Two-value holder with final fields and null-safe value equality; ApkEntryReader takes getFirst
 * from the pair returned by ApkBlockUtils.findBlock.
 */
package app.channel;

public final class Pair<A, B>
{
	public final A mFirst;
	public final B mSecond;
     
    public Pair(A first, B second) {
    	this.mFirst = first;
    	this.mSecond = second;
    }
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so a Pair never equals an object of any other class.
		if (Pair.class != obj.getClass()) {
			return false;
		}
		
		Pair<?, ?> other = (Pair<?, ?>) obj;
		if (mFirst == null) {
			if (other.mFirst != null) {
				return false;
			}
		} else if (!mFirst.equals(other.mFirst)) {
			return false;
		}
		if (mSecond == null) {
			if (other.mSecond != null) {
				return false;
			}
		} else if (!mSecond.equals(other.mSecond)) {
			return false;
		}

		return true;
	}
    @Override
	public int hashCode() {
		final int PRIME = 31;
		// Computes 31*(31+h1)+h2, using 0 for null; two null values give 961, and equal pairs get
		// equal codes because both methods use the same two fields.
		int result = PRIME + (mFirst == null ? 0 : mFirst.hashCode());
		result = result * PRIME + (mSecond == null ? 0 : mSecond.hashCode());
		return result;
	}
    
    public static <A, B> Pair<A, B> of(A a, B b) {
    	return new Pair<A, B>(a, b);
    }
	public A getFirst() {
		return mFirst;
	}
}
