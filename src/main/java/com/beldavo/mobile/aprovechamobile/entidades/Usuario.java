/*
 * Keeps the signed-in user's profile and history in one process-wide object that getInstancia
 * builds on first use and returns from then on. Scalar fields go through setters, while balances,
 * purchases and coupons sit in public lists split by state, so each screen reads the group it
 * shows without filtering. Nothing here empties those lists or resets the instance, so a caller
 * that loads the data again appends to what is already there unless it clears the lists first.
 * Numeric fields start at 0 and text fields at null until something sets them.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.util.ArrayList;

/**
 * Usuario de la sesion, reached through getInstancia. Los parsers escriben aqui sus datos y van
 * agregando a las listas sus balances, compras y cupones.
 */
public class Usuario {

	/**
	 * The one shared instance; it stays null until the first getInstancia call and is never
	 * replaced by the code here.
	 */
	private static Usuario instancia;

	private int id;
	private String cedula;
	private String nombre;
	private String apellido;
	private String email;
	private String sexo;
	private String fechaNacimiento;
	private String telefono;
	private String celular;
	private int ciudad;
	private int clubMovistar;
	private String numeroClub;
	private int balance;
	private int newsletterId;

	/**
	 * Public lists created with the object, so callers add to them directly, never find them null,
	 * and read entries back in the order they were added.
	 */
	public ArrayList<Balance> balancesFavor = new ArrayList<Balance>();
	public ArrayList<Balance> balancesContra = new ArrayList<Balance>();

	public ArrayList<Compra> comprasIncompletas = new ArrayList<Compra>();
	public ArrayList<Compra> comprasCompletadas = new ArrayList<Compra>();
	public ArrayList<Compra> comprasEnProceso = new ArrayList<Compra>();
	public ArrayList<Compra> comprasRechazadas = new ArrayList<Compra>();

	public ArrayList<Cupon> cuponesActivos = new ArrayList<Cupon>();
	public ArrayList<Cupon> cuponesUsados = new ArrayList<Cupon>();
	public ArrayList<Cupon> cuponesExpirados = new ArrayList<Cupon>();

	/**
	 * The first call builds a user with all ints at 0, all Strings null and every list empty;
	 * every later call returns that same object, so changes made through one caller are seen by
	 * all.
	 */
	public static Usuario getInstancia(){
		if (instancia == null) { 
			instancia = new Usuario(); 
		}
		return instancia;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public int getCiudad() {
		return ciudad;
	}

	public void setCiudad(int ciudad) {
		this.ciudad = ciudad;
	}

	public int getClubMovistar() {
		return clubMovistar;
	}

	public void setClubMovistar(int clubMovistar) {
		this.clubMovistar = clubMovistar;
	}

	public String getNumeroClub() {
		return numeroClub;
	}

	public void setNumeroClub(String numeroClub) {
		this.numeroClub = numeroClub;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getNewsletterId() {
		return newsletterId;
	}

	public void setNewsletterId(int newsletterId) {
		this.newsletterId = newsletterId;
	}
}
