/*
 * Holds, for each question of the form, the name of the field that its answer is posted under.
 * Each property is a plain String with a getter and a setter and no checks. Nothing sets a
 * default, so every name stays null until its setter runs. A caller must therefore fill each name
 * it will post before reading it. Empty or repeated names are stored without complaint.
 */
package com.dradetor.mobile.library.data;

/**
 * The form field names of the first-visit page, read from the page itself (BookingHelper
 * getBookingFieldKey), so that the posted answers carry the names the page gave.
 */
public class BookingFieldKeyItem {
    /**
     * Values here are field names, not the patient's answers: the pid answer goes out under
     * whatever string this holds.
     */
    private String pid;
    private String name;
    private String birthday;
    /**
     * mainArea and subArea keep two separate names, so each part of the area is posted under its
     * own field.
     */
    private String mainArea;
    private String subArea;
    private String vil;
    private String address;
    /**
     * tel and mobile are separate names, and either can be set without the other.
     */
    private String tel;
    private String mobile;
    private String gender;
    private String email;
    /**
     * The three emergency names are kept apart from the patient's own name, tel and mobile fields;
     * two of them match only when the same string is set for both.
     */
    private String emergencyName;
    private String emergencyTel;
    private String emergencyMobile;
    /**
     * Allergies use a pair of names, one for the main field and one for its memo field;
     * familySmoke and work follow the same pattern.
     */
    private String drugAllergy;
    private String drugAllergyMemo;
    private String foodAllergy;
    private String foodAllergyMemo;
    /**
     * smoke, drink and betelNut each carry three names: the main field, its dropdown field and its
     * check field, each set on its own.
     */
    private String smoke;
    private String smokeDropdown;
    private String smokeCheck;
    private String familySmoke;
    private String familySmokeMemo;
    private String drink;
    private String drinkDropdown;
    private String drinkCheck;
    private String betelNut;
    private String betelNutDropdown;
    private String betelNutCheck;
    /**
     * exercise and exerciseFreq are two independent names; setting one leaves the other null.
     */
    private String exercise;
    private String exerciseFreq;
    private String work;
    private String workMemo;

    /**
     * Returns null until setPid has run; every other getter behaves the same way.
     */
    public String getPid() {
        return pid;
    }

    /**
     * Stores the name as given, null included; a later call replaces it.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMainArea() {
        return mainArea;
    }

    public void setMainArea(String mainArea) {
        this.mainArea = mainArea;
    }

    public String getSubArea() {
        return subArea;
    }

    public void setSubArea(String subArea) {
        this.subArea = subArea;
    }

    public String getVil() {
        return vil;
    }

    public void setVil(String vil) {
        this.vil = vil;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmergencyName() {
        return emergencyName;
    }

    public void setEmergencyName(String emergencyName) {
        this.emergencyName = emergencyName;
    }

    public String getEmergencyTel() {
        return emergencyTel;
    }

    public void setEmergencyTel(String emergencyTel) {
        this.emergencyTel = emergencyTel;
    }

    public String getEmergencyMobile() {
        return emergencyMobile;
    }

    public void setEmergencyMobile(String emergencyMobile) {
        this.emergencyMobile = emergencyMobile;
    }

    public String getDrugAllergy() {
        return drugAllergy;
    }

    public void setDrugAllergy(String drugAllergy) {
        this.drugAllergy = drugAllergy;
    }

    public String getDrugAllergyMemo() {
        return drugAllergyMemo;
    }

    public void setDrugAllergyMemo(String drugAllergyMemo) {
        this.drugAllergyMemo = drugAllergyMemo;
    }

    public String getFoodAllergy() {
        return foodAllergy;
    }

    public void setFoodAllergy(String foodAllergy) {
        this.foodAllergy = foodAllergy;
    }

    public String getFoodAllergyMemo() {
        return foodAllergyMemo;
    }

    public void setFoodAllergyMemo(String foodAllergyMemo) {
        this.foodAllergyMemo = foodAllergyMemo;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public String getSmokeDropdown() {
        return smokeDropdown;
    }

    public void setSmokeDropdown(String smokeDropdown) {
        this.smokeDropdown = smokeDropdown;
    }

    public String getSmokeCheck() {
        return smokeCheck;
    }

    public void setSmokeCheck(String smokeCheck) {
        this.smokeCheck = smokeCheck;
    }

    public String getFamilySmoke() {
        return familySmoke;
    }

    public void setFamilySmoke(String familySmoke) {
        this.familySmoke = familySmoke;
    }

    public String getFamilySmokeMemo() {
        return familySmokeMemo;
    }

    public void setFamilySmokeMemo(String familySmokeMemo) {
        this.familySmokeMemo = familySmokeMemo;
    }

    public String getDrink() {
        return drink;
    }

    public void setDrink(String drink) {
        this.drink = drink;
    }

    public String getDrinkDropdown() {
        return drinkDropdown;
    }

    public void setDrinkDropdown(String drinkDropdown) {
        this.drinkDropdown = drinkDropdown;
    }

    public String getDrinkCheck() {
        return drinkCheck;
    }

    public void setDrinkCheck(String drinkCheck) {
        this.drinkCheck = drinkCheck;
    }

    public String getBetelNut() {
        return betelNut;
    }

    public void setBetelNut(String betelNut) {
        this.betelNut = betelNut;
    }

    public String getBetelNutDropdown() {
        return betelNutDropdown;
    }

    public void setBetelNutDropdown(String betelNutDropdown) {
        this.betelNutDropdown = betelNutDropdown;
    }

    public String getBetelNutCheck() {
        return betelNutCheck;
    }

    public void setBetelNutCheck(String betelNutCheck) {
        this.betelNutCheck = betelNutCheck;
    }

    public String getExercise() {
        return exercise;
    }

    public void setExercise(String exercise) {
        this.exercise = exercise;
    }

    public String getExerciseFreq() {
        return exerciseFreq;
    }

    public void setExerciseFreq(String exerciseFreq) {
        this.exerciseFreq = exerciseFreq;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    /**
     * Like every other name, workMemo is null until setWorkMemo runs.
     */
    public String getWorkMemo() {
        return workMemo;
    }

    public void setWorkMemo(String workMemo) {
        this.workMemo = workMemo;
    }
}
