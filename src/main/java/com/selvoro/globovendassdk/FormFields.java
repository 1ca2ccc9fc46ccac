/*
 * Parses a form description into its field definitions and a list of characteristic strings,
 * keeping the order of each JSON array.
 */
package com.selvoro.globovendassdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFields {

  private final List<Field> fields = new ArrayList<>();
  private final List<String> characteristics = new ArrayList<>();

  /**
   * Both arrays are required: a missing campos or caracteristicas key throws JSONException, while
   * an empty array simply yields an empty list.
   */
  public FormFields(JSONObject requestFormFields) throws JSONException {
    JSONArray campos = requestFormFields.getJSONArray("campos");
    JSONArray caracteristicas = requestFormFields.getJSONArray("caracteristicas");

    for (int field = 0; field < campos.length(); field++) {
      fields.add(new Field(campos.getJSONObject(field)));
    }

    for (int characteristic = 0; characteristic < caracteristicas.length(); characteristic++) {
      characteristics.add(caracteristicas.getString(characteristic));
    }
  }

  public List<Field> getFields() {
    return fields;
  }

  public List<String> getCharacteristics() {
    return characteristics;
  }

  /**
   * Describes one form input: name, type, help text and whether it must be filled; all four keys
   * are required in each array element.
   */
  public static class Field {

    private String nome, type, helper;
    private boolean isRequired;

    public Field(JSONObject campo) throws JSONException {
      this.nome = campo.getString("nome");
      this.type = campo.getString("tipo");
      this.helper = campo.getString("ajuda");
      this.isRequired = campo.getBoolean("obrigatorio");
    }

    public String getNome() {
      return nome;
    }

    public String getType() {
      return type;
    }

    public String getHelper() {
      return helper;
    }

    public boolean isRequired() {
      return isRequired;
    }
  }
}
