/*
 * Keeps four JSON arrays in one shared object, so that one part of the app can store an array
 * through a setter and another can read it later through getInstance. Each getter returns null
 * until its setter has run.
 */
package com.fensaria.bibliotecavirtual.utils;

import org.json.JSONArray;

public class DataManager {
    private static DataManager instance = null;

    private JSONArray dataNoticia;

    private JSONArray dataEventos;

    private JSONArray dataStands;

    private JSONArray dataCheckPoint;

    public static DataManager getInstance() {
        // Only the first call creates the instance. Later calls return that same object, so arrays
        // set through one caller are seen by every other caller.
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public DataManager() {

    }

    public JSONArray getDataNoticia() {
        return dataNoticia;
    }

    public void setDataNoticia(JSONArray dataNoticia) {
        this.dataNoticia = dataNoticia;
    }

    public JSONArray getDataEventos() {
        return dataEventos;
    }

    public void setDataEventos(JSONArray dataEventos) {
        this.dataEventos = dataEventos;
    }

    public JSONArray getDataStands() {
        return dataStands;
    }

    public void setDataStands(JSONArray dataStands) {
        this.dataStands = dataStands;
    }

    public JSONArray getDataCheckPoint() {
        return dataCheckPoint;
    }

    public void setDataCheckPoint(JSONArray dataCheckPoint) { this.dataCheckPoint = dataCheckPoint; }
}
