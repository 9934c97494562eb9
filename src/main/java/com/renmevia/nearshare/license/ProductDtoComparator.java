/*
 * Orders ProductDto values ascending by getSortOrder; Integer.compare avoids the overflow that
 * subtraction could cause.
 */
package com.renmevia.nearshare.license;

import com.renmevia.nearshare.license.ProductDto;

import java.util.Comparator;

public final class ProductDtoComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        return Integer.compare(((ProductDto) obj).getSortOrder(), ((ProductDto) obj2).getSortOrder());
    }
}
