/**
 * Marker type taken by the package-private constructors of the state holder
 * classes, which otherwise only have private constructors.
 */
class AccessTag
{
}

/* vim: set sw=3 tw=80 : */
