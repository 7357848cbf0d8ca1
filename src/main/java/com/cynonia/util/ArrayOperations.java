package com.cynonia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que contiene operaciones con colecciones de datos. Lista
 */
@SuppressWarnings(value={"unchecked","rawtypes"})
public final class ArrayOperations{

    /**
    * Redimenciona un arreglo ya existente y conserva sus datos
    * @param oldArray Object - arreglo a redimensionar 
    * @param newSize int - nuevo tamaño del arreglo
    * @return Object - arreglo redimensionado
    */
    public static Object resize(Object oldArray, int newSize){
        // Works for both primitive and object arrays; a non-array argument throws
        // IllegalArgumentException.
        int oldSize = java.lang.reflect.Array.getLength(oldArray);
        Class elementType = oldArray.getClass().getComponentType();
        Object newArray = java.lang.reflect.Array.newInstance(
        elementType,newSize);
        // Shrinking keeps the first newSize elements, and growing leaves the extra slots at their
        // defaults (null, 0 or false). For example, going from length 5 to 3 copies 3 elements. A
        // negative newSize throws from newInstance.
        int preserveLength = Math.min(oldSize,newSize);
        if(preserveLength > 0) {
            System.arraycopy(oldArray,0,newArray,0,preserveLength);
        }
        return newArray;
    }

    /**
    * Método que copia los valores de una fila a un ArrayList
    * @param result ArrayList<Object> - arreglo de resultados del query
    * provenientes de un objeto ResultSet
    * @param i int - indice para obtener la lista del arreglo
    * @return ArrayList<Object> - Lista de valores de la fila
    */
    public static ArrayList<Object> getArrayColumnasQuery(ArrayList<Object> result, int i){
        // Each row may be a Vector, a String or an Object[]. A String becomes a one-element list,
        // and any other type throws ClassCastException.
        ArrayList columnas = new ArrayList();
        int max = 0;
        if(result.get(i) instanceof java.util.Vector){
        max = ((java.util.Vector)result.get(i)).size();
        }
        else if(result.get(i) instanceof String){
        max = 1;
        }
        else{
        max = ((Object[])result.get(i)).length;
        }
        for(int j = 0; j < max; j++){
            if(result.get(i) instanceof java.util.Vector){
                columnas.add(((java.util.Vector)result.get(i)).get(j));
            }
            else if(result.get(i) instanceof String){
                columnas.add(result.get(i).toString());
            }
            else{
                columnas.add(((Object[])result.get(i))[j]);
            }
        }
        return columnas;
    }

    /**
    * Método que devuelve el único elemento de un objeto Lista
    * @param results List - arreglo de resultados del query
    * provenientes de un objeto ResultSet
    * @return Object - objeto de la forma
    * [[dato1,dato2,dato3,...,daton]] o [dato1...daton]
    */
    public static Object getSingleRow(List results){
        // 1ro puede ser una lista de listas o una lista simple
        Object foundEntity = null;
        // An empty list gives null. When the first row is a Vector, its first value is returned;
        // an empty Vector's exception is swallowed, so that also gives null.
        if (!results.isEmpty()) {
            try {
                if(results.get(0) instanceof java.util.Vector){
                    foundEntity = ((java.util.Vector)results.get(0)).get(0);
                }
                else{
                    foundEntity = results.get(0);
                }
            } catch (Exception e) {}
        }
        return foundEntity;
    }

}
