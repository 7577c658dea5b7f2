/*
 * Groups eight lists of BookingRadioItem options under separate names, with plain getters and
 * setters.
 */
package com.dradetor.mobile.library.data;

import java.util.List;

public class BookingRadioDataItem {
    /**
     * Every list is null until set; the fields are typed as List, so any List implementation can
     * be stored.
     */
    private List<BookingRadioItem> drugAllergy;
    private List<BookingRadioItem> foodAllergy;
    /**
     * Same names as three lists in BookingDropdownDataItem, but typed as List of BookingRadioItem
     * rather than ArrayList of BookingDropdownItem.
     */
    private List<BookingRadioItem> smoke;
    private List<BookingRadioItem> familySmoke;
    private List<BookingRadioItem> drink;
    private List<BookingRadioItem> betelNut;
    private List<BookingRadioItem> exercise;
    private List<BookingRadioItem> work;

    /**
     * Returns the stored list, not a copy, so a caller's changes are seen by every other holder of
     * this object.
     */
    public List<BookingRadioItem> getDrugAllergy() {
        return drugAllergy;
    }

    public void setDrugAllergy(List<BookingRadioItem> drugAllergy) {
        this.drugAllergy = drugAllergy;
    }

    public List<BookingRadioItem> getFoodAllergy() {
        return foodAllergy;
    }

    public void setFoodAllergy(List<BookingRadioItem> foodAllergy) {
        this.foodAllergy = foodAllergy;
    }

    public List<BookingRadioItem> getSmoke() {
        return smoke;
    }

    public void setSmoke(List<BookingRadioItem> smoke) {
        this.smoke = smoke;
    }

    public List<BookingRadioItem> getFamilySmoke() {
        return familySmoke;
    }

    public void setFamilySmoke(List<BookingRadioItem> familySmoke) {
        this.familySmoke = familySmoke;
    }

    public List<BookingRadioItem> getDrink() {
        return drink;
    }

    public void setDrink(List<BookingRadioItem> drink) {
        this.drink = drink;
    }

    public List<BookingRadioItem> getBetelNut() {
        return betelNut;
    }

    public void setBetelNut(List<BookingRadioItem> betelNut) {
        this.betelNut = betelNut;
    }

    public List<BookingRadioItem> getExercise() {
        return exercise;
    }

    public void setExercise(List<BookingRadioItem> exercise) {
        this.exercise = exercise;
    }

    public List<BookingRadioItem> getWork() {
        return work;
    }

    public void setWork(List<BookingRadioItem> work) {
        this.work = work;
    }
}
