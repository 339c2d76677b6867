/*
 * An abstract AbstractFactory subclass that adds no members; it only groups its subclasses under
 * one type.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;

public abstract class AbstractB21SppFactory extends AbstractFactory {
}
