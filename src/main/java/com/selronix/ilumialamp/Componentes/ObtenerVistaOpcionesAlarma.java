/*
 * Declares an empty public class that has no fields or methods.
 */
package com.selronix.ilumialamp.Componentes;

public class ObtenerVistaOpcionesAlarma {
}
