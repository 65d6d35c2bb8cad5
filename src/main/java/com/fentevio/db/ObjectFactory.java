/*
 * Builds an object from an integer type code; ObjectCursor and Dbm pass it cursor column 1.
 */
package com.fentevio.db;

public interface ObjectFactory<T> {
    
    T createObject(int type);

}
