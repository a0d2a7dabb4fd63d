/*
 * Null-tolerant helpers for collections and arrays: emptiness checks, positional access, and list
 * difference and intersection. Positional getters return null rather than throwing on null, empty
 * or out-of-range input.
 */
package com.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty ( Collection<? extends Object> c ) {
        return c == null || c.size() == 0;
    }

    public static boolean isEmpty ( Object[] objs ) {
        return objs == null || objs.length == 0;
    }

    /**
     * Non-List input is copied into an ArrayList before indexing, and an out-of-range index
     * returns null.
     */
    public static <T> T get ( Collection<T> c , int index ) {
        Object o = null;
        if ( !isEmpty( c ) && ( index >= 0 && index < c.size() ) ) {
            if ( c instanceof List<?> ) {
                o = ( ( List<T> ) c ).get( index );
            } else {
                List<? extends T> a = new ArrayList<T>( c );
                o = a.get( index );
            }
        }
        return ( T ) o;
    }

    public static <T> T first ( Collection<T> c ) {
        Object o = null;
        if ( !isEmpty( c ) ) {
            if ( c instanceof List<?> ) {
                o = ( ( List<T> ) c ).get( 0 );
            } else {
                Iterator<T> iter = c.iterator();
                if ( iter.hasNext() ) {
                    o = iter.next();
                }
            }
        }
        return ( T ) o;
    }

    public static <T> T last ( Collection<T> c ) {
        Object o = null;
        if ( isEmpty( c ) ) {
            o = null;
        }
        else if ( c instanceof List<?> ) {
            o = ( ( List<T> ) c ).get( c.size() - 1 );
        }
        else {
            List<T> a = new ArrayList<T>( c );
            o = a.get( a.size() - 1 );
        }
        return ( T ) o;
    }

    /**
     * If either side is null or empty, l itself is returned. Otherwise a new list drops every
     * element equal to one in r, so [1,2,2,3] minus [2] is [1,3].
     */
    public static <E> Collection<E> diff ( Collection<E> l , Collection<E> r ) {
        Collection<E> k = l;

        if ( !isEmpty( l ) && !isEmpty( r ) ) {
            k = new ArrayList<E>( l );
            ( ( ArrayList<E> ) k ).removeAll( r );
        }

        return k;
    }

    public static <E> Collection<E> diffLeft ( Collection<E> l , Collection<E> r ) {
        Collection<E> k = l;

        if ( !isEmpty( l ) && !isEmpty( r ) ) {
            k = new ArrayList<E>( l );
            ( ( ArrayList<E> ) k ).removeAll( r );
            // This also mutates r: l=[1,2] with r=[2,4] returns [1] and leaves r as [4].
            r.removeAll( l );
        }

        return k;
    }

    public static <E> Collection<E> same ( Collection<E> l , Collection<E> r ) {
        // Intersection is computed as l minus (l minus r), which keeps l's order and duplicates:
        // [1,2,2,3] and [2,3] give [2,2,3]. Either side empty returns null.
        List<E> k = null;
        if ( !isEmpty( l ) && !isEmpty( r ) ) {
            List<E> s = new ArrayList<E>( l );
            s.removeAll( r );

            k = new ArrayList<E>( l );
            k.removeAll( s );
        }

        return k;
    }


}
