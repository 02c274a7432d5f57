package oda.reader.internal.render;

/**
 * OdaSdkManager.currentRenderThread is true only on threads of this class.
 */
public class RenderThread extends Thread {
}
