/*
 * Stand-in for Facebook sign-in: NOT the Facebook SDK. No SDK is served, so this hands back the
 * "signed-in" Facebook account (id, email, first and last names) named by the system properties
 * facebook.id, facebook.email, facebook.name and facebook.last, falling back to the defaults below
 * (the seeded account whose Facebook id is already linked). An empty facebook.id stands for a
 * sign-in that gave no account.
 */
package com.facebook.standin;

public class CuentaFacebook {

    private final String id, email, nombre, apellido;

    private CuentaFacebook(String id, String email, String nombre, String apellido) {
        this.id = id;
        this.email = email;
        this.nombre = nombre;
        this.apellido = apellido;
    }

    /** The account the user signed in with. */
    public static CuentaFacebook iniciarSesion() {
        return new CuentaFacebook(System.getProperty("facebook.id", "fb-100"),
                System.getProperty("facebook.email", "ana@example.com"),
                System.getProperty("facebook.name", "Ana"),
                System.getProperty("facebook.last", "Pérez"));
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }
}
