/*
 * Inherits SimpleBeanInfo unchanged, so introspection falls back to reflection.
 */
package fenveRa;

import java.beans.SimpleBeanInfo;

public class dBookBeanInfo extends SimpleBeanInfo
{
}
