package unnamed;

/** A numbered variant, as SupplierFactory hands them out. */
public final class Variant {
    public final int number;

    public Variant(int number) {
        this.number = number;
    }
}
