package com.fentevio.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required, since DbObject.getTable() reads it through reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    
    /**
     * Desired table name
     * @return Name of the table
     */
    public String name();
    
    /**
     * Desired table column names, the first two must be "_id" and "type" 
     * @return A list of table column names
     */
    public String[] columns();

}
