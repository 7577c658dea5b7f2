/*
 * Groups six lists of BookingDropdownItem options under separate names, with plain getters and
 * setters.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;

public class BookingDropdownDataItem {
    /**
     * Every list is null until its setter is called, so callers must check before iterating.
     */
    private ArrayList<BookingDropdownItem> mainArea;
    private ArrayList<BookingDropdownItem> subArea;
    private ArrayList<BookingDropdownItem> gender;
    /**
     * smoke, drink and betelNut also appear in BookingRadioDataItem, where they hold
     * BookingRadioItem values instead.
     */
    private ArrayList<BookingDropdownItem> smoke;
    private ArrayList<BookingDropdownItem> drink;
    private ArrayList<BookingDropdownItem> betelNut;

    /**
     * Getters return the stored list itself and setters keep the caller's list, so changes made on
     * either side are shared.
     */
    public ArrayList<BookingDropdownItem> getMainArea() {
        return mainArea;
    }

    public void setMainArea(ArrayList<BookingDropdownItem> mainArea) {
        this.mainArea = mainArea;
    }

    public ArrayList<BookingDropdownItem> getSubArea() {
        return subArea;
    }

    public void setSubArea(ArrayList<BookingDropdownItem> subArea) {
        this.subArea = subArea;
    }

    public ArrayList<BookingDropdownItem> getGender() {
        return gender;
    }

    public void setGender(ArrayList<BookingDropdownItem> gender) {
        this.gender = gender;
    }

    public ArrayList<BookingDropdownItem> getSmoke() {
        return smoke;
    }

    public void setSmoke(ArrayList<BookingDropdownItem> smoke) {
        this.smoke = smoke;
    }

    public ArrayList<BookingDropdownItem> getDrink() {
        return drink;
    }

    public void setDrink(ArrayList<BookingDropdownItem> drink) {
        this.drink = drink;
    }

    public ArrayList<BookingDropdownItem> getBetelNut() {
        return betelNut;
    }

    public void setBetelNut(ArrayList<BookingDropdownItem> betelNut) {
        this.betelNut = betelNut;
    }
}
