/*
 * Declares an empty public class with no fields or methods.
 */
package jalvozo.record;

public class XmlFeedRecord
{
}
