/*
 * Class with no state, built fresh by ServiceLocator for device information.
 */
package app.device

class AndroidConstants()
