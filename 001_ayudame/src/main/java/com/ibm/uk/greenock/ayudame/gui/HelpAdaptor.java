package com.ibm.uk.greenock.ayudame.gui;

/**
 * Interfaz que deben implementar los visualizadores de ayuda para Ayúdame.
 *
 */

public interface HelpAdaptor {
    /**
     * Método de inicialización
     */
    public void init();

    /**
     * Se invoca cuando se desea mostrar la ayuda del componente
     * 
     * @return si se ha podido mostrar la ayuda
     */
    public boolean showHelp();
}
