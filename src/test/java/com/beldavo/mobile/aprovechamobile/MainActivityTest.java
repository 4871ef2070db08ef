/*
 * Checks MainActivity's start state after Pruebas.principal has waited for the first load: the
 * pager is on tab 0, the offers list uses AdaptadorListaDeals, its first deal is the principal
 * one, and all 11 deals belong to city 1.
 */
package com.beldavo.mobile.aprovechamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorListaDeals;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void abreEnOfertasConLosDealsDeLaCiudadYElPrincipalPrimero() {
		MainActivity main = Pruebas.principal();

		assertEquals(0, main.vp.getCurrentItem());
		ListAdapter lista = main.listaOfertas.getAdapter();
		assertTrue(lista instanceof AdaptadorListaDeals);
		assertTrue(((Deal) lista.getItem(0)).isPrincipal);
		for (int i = 0; i < lista.getCount(); i++)
			assertEquals(1, ((Deal) lista.getItem(i)).getIdCiudad());
		assertEquals(11, lista.getCount());
	}
}
