/*
 * Holds one patient's form data: identity and birthday strings, address parts, contact numbers,
 * and allergy, smoking, drinking, betel nut, exercise and work answers, with the choice answers
 * kept as BookingDropdownItem or BookingRadioItem objects. It can be seeded from a UserItem, which
 * copies only the ID number, and a UserItem can be built from it the same way. Every field has a
 * plain getter and setter with no checks, so any field may be null unless it has an initializer.
 */
package com.dradetor.mobile.library.data;

public class PatientItem {
    private String idNumber;
    /**
     * Two separate birthday strings kept side by side; no setter derives one from the other, so
     * callers must set both.
     */
    private String birthday;
    private String birthdayCH;
    private String name;
    /**
     * The address is split into two area choices, a village string and a road string; the two
     * areas are BookingDropdownItem objects, not text.
     */
    private BookingDropdownItem addressMainArea;
    private BookingDropdownItem addressSubArea;
    /**
     * Starts as an empty string, unlike addressRoad, so reading it before a setter runs yields ""
     * rather than null.
     */
    private String addressVil = "";
    private String addressRoad;
    /**
     * Phone, mobile and email start empty rather than null, so string methods on them do not throw
     * until a setter stores null.
     */
    private String phone = "";
    private String mobile = "";
    /**
     * Gender is stored as a dropdown choice object, not a string or enum.
     */
    private BookingDropdownItem gender;
    private String email = "";
    /**
     * Only the emergency name has no initializer; the two emergency numbers below start empty.
     */
    private String emergencyName;
    private String emergencyPhone = "";
    private String emergencyMobile = "";
    /**
     * Each allergy pairs a boolean flag with a free-text memo; the memo starts null and nothing
     * clears it when the flag is false.
     */
    private boolean drugAllergyCheck;
    private String drugAllergyMemo;
    private boolean foodAllergyCheck;
    private String foodAllergyMemo;
    /**
     * Smoking, drinking and betel nut share one pattern: a habit flag, a frequency choice and a
     * quit flag; the booleans default to false and the choices to null.
     */
    private boolean smoking;
    private BookingDropdownItem smokeFreq;
    private boolean quitSmoking;
    private boolean familySmokeCheck;
    /**
     * Family smoking uses the same flag-plus-memo pair as the allergies, with no frequency.
     */
    private String familySmokeMemo;
    private boolean drinking;
    private BookingDropdownItem drinkFreq;
    private boolean quitDrinking;
    private boolean betelNut;
    private BookingDropdownItem betelNutFreq;
    private boolean quitBetelNut;
    /**
     * Exercise and work use BookingRadioItem instead of BookingDropdownItem, so the two kinds of
     * choice objects are not interchangeable here.
     */
    private boolean exercise;
    private BookingRadioItem exerciseFreq;
    private BookingRadioItem workState;
    /**
     * Free-text note that goes with the workState choice; it starts null.
     */
    private String workMemo;

    /**
     * Leaves every field at its default: false, null, or the empty strings set above.
     */
    public PatientItem(){

    }

    /**
     * Copies only the ID number from the user and leaves all other fields at their defaults; a
     * null userItem throws.
     */
    public PatientItem(UserItem userItem){
        this();
        this.idNumber = userItem.getIdNumber();
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setBirthdayCH(String birthdayCH) {
        this.birthdayCH = birthdayCH;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BookingDropdownItem getAddressMainArea() {
        return addressMainArea;
    }

    public void setAddressMainArea(BookingDropdownItem addressMainArea) {
        this.addressMainArea = addressMainArea;
    }

    public BookingDropdownItem getAddressSubArea() {
        return addressSubArea;
    }

    public void setAddressSubArea(BookingDropdownItem addressSubArea) {
        this.addressSubArea = addressSubArea;
    }

    public String getAddressVil() {
        return addressVil;
    }

    public void setAddressVil(String addressVil) {
        this.addressVil = addressVil;
    }

    public String getAddressRoad() {
        return addressRoad;
    }

    public void setAddressRoad(String addressRoad) {
        this.addressRoad = addressRoad;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public BookingDropdownItem getGender() {
        return gender;
    }

    public void setGender(BookingDropdownItem gender) {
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

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getEmergencyMobile() {
        return emergencyMobile;
    }

    public void setEmergencyMobile(String emergencyMobile) {
        this.emergencyMobile = emergencyMobile;
    }

    public boolean isDrugAllergyCheck() {
        return drugAllergyCheck;
    }

    public void setDrugAllergyCheck(boolean drugAllergyCheck) {
        this.drugAllergyCheck = drugAllergyCheck;
    }

    public String getDrugAllergyMemo() {
        return drugAllergyMemo;
    }

    public void setDrugAllergyMemo(String drugAllergyMemo) {
        this.drugAllergyMemo = drugAllergyMemo;
    }

    public boolean isFoodAllergyCheck() {
        return foodAllergyCheck;
    }

    public void setFoodAllergyCheck(boolean foodAllergyCheck) {
        this.foodAllergyCheck = foodAllergyCheck;
    }

    public String getFoodAllergyMemo() {
        return foodAllergyMemo;
    }

    public void setFoodAllergyMemo(String foodAllergyMemo) {
        this.foodAllergyMemo = foodAllergyMemo;
    }

    public boolean isSmoking() {
        return smoking;
    }

    public void setSmoking(boolean smoking) {
        this.smoking = smoking;
    }

    public BookingDropdownItem getSmokeFreq() {
        return smokeFreq;
    }

    public void setSmokeFreq(BookingDropdownItem smokeFreq) {
        this.smokeFreq = smokeFreq;
    }

    public boolean isQuitSmoking() {
        return quitSmoking;
    }

    public void setQuitSmoking(boolean quitSmoking) {
        this.quitSmoking = quitSmoking;
    }

    public boolean isFamilySmokeCheck() {
        return familySmokeCheck;
    }

    public void setFamilySmokeCheck(boolean familySmokeCheck) {
        this.familySmokeCheck = familySmokeCheck;
    }

    public String getFamilySmokeMemo() {
        return familySmokeMemo;
    }

    public void setFamilySmokeMemo(String familySmokeMemo) {
        this.familySmokeMemo = familySmokeMemo;
    }

    public boolean isDrinking() {
        return drinking;
    }

    public void setDrinking(boolean drinking) {
        this.drinking = drinking;
    }

    public BookingDropdownItem getDrinkFreq() {
        return drinkFreq;
    }

    public void setDrinkFreq(BookingDropdownItem drinkFreq) {
        this.drinkFreq = drinkFreq;
    }

    public boolean isQuitDrinking() {
        return quitDrinking;
    }

    public void setQuitDrinking(boolean quitDrinking) {
        this.quitDrinking = quitDrinking;
    }

    public boolean isBetelNut() {
        return betelNut;
    }

    public void setBetelNut(boolean betelNut) {
        this.betelNut = betelNut;
    }

    public BookingDropdownItem getBetelNutFreq() {
        return betelNutFreq;
    }

    public void setBetelNutFreq(BookingDropdownItem betelNutFreq) {
        this.betelNutFreq = betelNutFreq;
    }

    public boolean isQuitBetelNut() {
        return quitBetelNut;
    }

    public void setQuitBetelNut(boolean quitBetelNut) {
        this.quitBetelNut = quitBetelNut;
    }

    public boolean isExercise() {
        return exercise;
    }

    public void setExercise(boolean exercise) {
        this.exercise = exercise;
    }

    public BookingRadioItem getExerciseFreq() {
        return exerciseFreq;
    }

    public void setExerciseFreq(BookingRadioItem exerciseFreq) {
        this.exerciseFreq = exerciseFreq;
    }

    public BookingRadioItem getWorkState() {
        return workState;
    }

    public void setWorkState(BookingRadioItem workState) {
        this.workState = workState;
    }

    public String getWorkMemo() {
        return workMemo;
    }

    public void setWorkMemo(String workMemo) {
        this.workMemo = workMemo;
    }
}
