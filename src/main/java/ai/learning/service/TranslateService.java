/*
 * An empty class that declares no fields or methods.
 */
package ai.learning.service;

public class TranslateService {
}
