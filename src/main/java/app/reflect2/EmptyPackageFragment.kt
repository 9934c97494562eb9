package app.reflect2

import names.FqName
import providers.PackageFragmentProvider

internal class EmptyPackageFragment(
    private val fqName: FqName,
) : ReflectBase(), PackageFragmentProvider {

    /**
     * No classifier is ever found here, whatever name is asked for.
     */
    override fun findClassifier(fqName: FqName): ClassifierDescriptor? = null

    /**
     * Equality rests only on the package name, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean =
        other is EmptyPackageFragment && fqName == other.fqName

    override fun getAnnotations(): Collection<Annotation> = emptyList()

    override fun hashCode(): Int = fqName.hashCode()

    override fun toString(): String = "${EmptyPackageFragment::class.java.name}: $fqName"
}
