package R;

import com.renmevia.nearshare.license.ProductDto;

import java.util.Comparator;

public final class ProductDtoComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        // Only sortOrder is consulted. No other ProductDto field breaks ties.
        return com.google.crypto.tink.shaded.protobuf.e_2.e(((ProductDto) obj).sortOrder, ((ProductDto) obj2).sortOrder);
    }
}
