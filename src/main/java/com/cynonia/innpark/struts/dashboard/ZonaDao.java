/*
 * Holds the id, name, image and expression of one zone button; image and expression have setters
 * but no getters here.
 */
package com.cynonia.innpark.struts.dashboard;

// Zone button of the entry form (FirtFormAction -> request attribute "zonas").
public class ZonaDao {

    private Integer id;
    private String name;
    private String img;
    private String expression;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
