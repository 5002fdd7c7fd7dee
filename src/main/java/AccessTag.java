/**
 * Empty marker type that tags the package-private constructors.
 */
class AccessTag {
}
