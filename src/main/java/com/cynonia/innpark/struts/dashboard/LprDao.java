package com.cynonia.innpark.struts.dashboard;

import java.util.Comparator;

// Plate found inside with its edit distance to the searched one; sorts by distance, closest first.
public class LprDao implements Comparator<LprDao> {

    private String plate;
    private int distance;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public int compare(LprDao a, LprDao b) {
        return Integer.compare(a.distance, b.distance);
    }
}
