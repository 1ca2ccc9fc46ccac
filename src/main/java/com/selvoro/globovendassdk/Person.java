/*
 * Holds one user's registration data and moves it between three forms: Android Parcels, Java
 * serialization, and JSON. Server JSON comes in through the JSONObject constructor. Outgoing JSON
 * comes from toJson, which uses other key names for some fields (for example "email" instead of
 * "email_login") and adds "senha" and "opt_in_globo". toJson also caches its result, which
 * toString prints and writeObject keeps out of the serialized form. Parcel writing and reading
 * must list the fields in exactly the same order.
 */
package com.selvoro.globovendassdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a given person
 */
public class Person implements Parcelable, Serializable {

    private String email;
    private String password;
    private String name;
    private String cpf;
    private String cellphone;
    /**
     * Only the no-arg constructor, the setter and the Parcel constructor set this flag; the JSON
     * constructor leaves the field default of false.
     */
    private boolean globoOpt;

    /**
     * City and state ids are kept as strings: the JSON constructor stores them as received, while
     * the setters take ints and convert them.
     */
    private String bornDate;
    private String address;
    private String addressNumber;
    private String addressComplement;
    private String cityId;
    private String stateId;
    private String neighborhood;
    private String cep;
    private String cellphoneDdd;
    private String type;

    public Person() {
        globoOpt = false;
    }

    /**
     * Reads values in the same order writeToParcel writes them; adding, removing or reordering a
     * field on one side only shifts every later value into the wrong field.
     */
    protected Person(Parcel in) {
        email = in.readString();
        password = in.readString();
        name = in.readString();
        cpf = in.readString();
        cellphone = in.readString();
        // The flag travels as one byte, so any nonzero byte reads as true.
        globoOpt = in.readByte() != 0;

        bornDate = in.readString();
        address = in.readString();
        addressNumber = in.readString();
        addressComplement = in.readString();
        cityId = in.readString();
        stateId = in.readString();
        neighborhood = in.readString();
        cep = in.readString();
        cellphoneDdd = in.readString();
        type = in.readString();
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    /**
     * Reads only profile and address keys, so password stays null and globoOpt stays false.
     * optString gives an empty string for a missing key instead of throwing.
     */
    public Person(JSONObject person) throws JSONException {
        email = person.optString("email_login");
        name = person.optString("nome_completo");
        cpf = person.optString("cpf_cnpj");
        bornDate = person.optString("data_nascimento");
        type = person.optString("tipo_usuario");
        cellphoneDdd = person.optString("ddd_celular");
        cellphone = person.optString("telefone_celular");
        cep = person.optString("cep");
        neighborhood = person.optString("bairro");
        cityId = person.optString("cidade");
        stateId = person.optString("estado");
        address = person.optString("endereco");
        addressNumber = person.optString("numero");
        addressComplement = person.optString("complemento");
    }

    /**
     * Holds the object built by the latest toJson call; it stays null until toJson runs and is not
     * carried through a Parcel.
     */
    private JSONObject jsonPerson;

    /**
     * Builds a new object on each call and replaces the cache. With org.json, putting a null value
     * removes the key, so null fields such as cpf are left out. Password, DDD and cellphone always
     * appear, because their getters turn null into the text "null".
     */
    public JSONObject toJson() throws JSONException {
        jsonPerson = new JSONObject();
        jsonPerson.put("email", getEmail());
        jsonPerson.put("senha", getPassword());
        jsonPerson.put("nome_completo", getName());
        jsonPerson.put("data_nascimento", getBornDate());
        jsonPerson.put("cpf", getCpf());
        jsonPerson.put("ddd_celular", getCellphoneDdd());
        jsonPerson.put("telefone_celular", getCellphone());
        jsonPerson.put("cep", getCep());
        jsonPerson.put("endereco", getAddress());
        jsonPerson.put("numero", getAddressNumber());
        jsonPerson.put("complemento", getAddressComplement());
        jsonPerson.put("bairro", getNeighborhood());
        jsonPerson.put("cidade", getCityId());
        jsonPerson.put("estado", getStateId());
        jsonPerson.put("opt_in_globo", getGloboOpt());
        return jsonPerson;
    }

    /**
     * The email of user
     *
     * @return email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email email addess
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return password in String, or "null" when not set
     */
    public String getPassword() {
        // Returns the four-letter string "null", not a Java null, so toJson always writes a
        // "senha" key.
        return this.password == null ? "null" : this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Get the name filled in register dialog
     *
     * @return name of user
     */
    public String getName() {
        return name;
    }

    /**
     * @param name name of registration
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get cpf filled in register dialog
     *
     * @return cpf
     */
    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    /**
     * Get cellphone number.
     *
     * @return cellphone, or "null" when not set or empty
     */
    public String getCellphone() {
        // An empty string is also turned into "null", so callers can't tell unset from empty.
        return cellphone == null || cellphone.isEmpty() ? "null" : cellphone;
    }

    /**
     * Set cellphone.
     *
     * @param cellphone with number
     */
    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    /**
     * Get formatted cellphone with DDD
     *
     * @return Example: (DDD)123456789
     */
    public String getCellphoneFormatted() {
        // With DDD "21" and number "987654321" this gives "(21)987654321"; with both unset it
        // gives "(null)null".
        return "(" + getCellphoneDdd() + ")" + getCellphone();
    }

    /**
     * Get if user have opted in Globo
     *
     * @return optin flag
     */
    public boolean getGloboOpt() {
        return globoOpt;
    }

    /**
     * Set if the user have optin Globo
     *
     * @param optin optin flag
     */
    public void setGloboOpt(boolean optin) {
        globoOpt = optin;
    }

    public String getBornDate() {
        return bornDate;
    }

    public void setBornDate(String bornDate) {
        this.bornDate = bornDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getAddressComplement() {
        return addressComplement;
    }

    public void setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * Stores the decimal text of the int, so 3550 becomes "3550".
     */
    public void setCityId(int cityId) {
        this.cityId = String.valueOf(cityId);
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = String.valueOf(stateId);
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getCellphoneDdd() {
        // Like getCellphone, this maps null or empty to the text "null", which toJson then sends
        // as the "ddd_celular" value.
        return cellphoneDdd == null || cellphoneDdd.isEmpty() ? "null" : cellphoneDdd;
    }

    public void setCellphoneDdd(String cellphoneDdd) {
        this.cellphoneDdd = cellphoneDdd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Shows JSON content only after toJson has been called, and only as of that call; later setter
     * changes don't show until toJson runs again.
     */
    @Override
    public String toString() {
        if (jsonPerson != null)
            return "Person: " + jsonPerson.toString();
        else {
            return "Person";
        }
    }

    /**
     * Clears the cached JSONObject before default serialization, since org.json's JSONObject does
     * not implement Serializable. After deserialization the field is null, so toString prints just
     * "Person".
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject snapshot = jsonPerson;
        jsonPerson = null;
        try {
            out.defaultWriteObject();
        } finally {
            // The finally block puts the cache back even when writing throws, so the live object
            // keeps its toString output.
            jsonPerson = snapshot;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; the cached JSON is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(name);
        dest.writeString(cpf);
        dest.writeString(cellphone);
        dest.writeByte((byte) (globoOpt ? 1 : 0));
        dest.writeString(bornDate);
        dest.writeString(address);
        dest.writeString(addressNumber);
        dest.writeString(addressComplement);
        dest.writeString(cityId);
        dest.writeString(stateId);
        dest.writeString(neighborhood);
        dest.writeString(cep);
        dest.writeString(cellphoneDdd);
        dest.writeString(type);
    }
}
